package gran.cache;

import gran.model.Message;

/**
 * A message of a cached task, as TaskCacheItem.getMessages lists it.
 */
public class MessageCacheItem {
    private final Message message;

    public MessageCacheItem(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
