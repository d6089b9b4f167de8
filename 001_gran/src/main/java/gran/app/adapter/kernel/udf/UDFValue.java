package gran.app.adapter.kernel.udf;

import gran.model.Udf;
import gran.model.Udfval;

/**
 * A UDF and the value stored for it on one owner; the value is null when none is stored.
 */
public class UDFValue {
    private final Udf udf;
    private final Udfval value;

    public UDFValue(Udf udf, Udfval value) {
        this.udf = udf;
        this.value = value;
    }

    public Udf getUdf() {
        return udf;
    }

    /**
     * The stored value by the UDF's type: the text (0, 5), the number (1, 4), the date (2) or the
     * list item's text (3); null when none is stored.
     */
    public Object getValue() {
        if (value == null) return null;
        if (value.getUdflist() != null) return value.getUdflist().getVal();
        if (value.getNum() != null) return value.getNum();
        if (value.getDat() != null) return value.getDat();
        return value.getStr();
    }
}
