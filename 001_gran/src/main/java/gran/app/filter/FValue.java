package gran.app.filter;

import java.util.HashMap;

/**
 * The values of a task filter, by key. The key "subtask", when set, takes in the tasks at every
 * level below the filtered task, not only its children; a key that is a UDF id asks for tasks
 * whose value of that UDF prints as the given text.
 */
public class FValue extends HashMap<String, Object> {
}
