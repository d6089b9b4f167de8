package gran.sman;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows folders and the files whose extension was added, in any case.
 */
public class MyFileFilter extends FileFilter {

    private Set types = new HashSet();
    private String description = "";

    public void addType(String extension) {
        types.add(extension.toLowerCase());
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public boolean accept(File f) {
        if (f.isDirectory()) return true;
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        return dot != -1 && types.contains(name.substring(dot + 1).toLowerCase());
    }
}
