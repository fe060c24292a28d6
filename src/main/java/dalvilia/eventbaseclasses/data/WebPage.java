package dalvilia.eventbaseclasses.data;

/**
 * WebPage class, storing an argument name and the callback used to open the page.
 */
public class WebPage {
    /**
     * Both are fixed at construction; nothing here runs callback.
     */
    private final Runnable callback;
    private final String argName;

    public WebPage(String argName, Runnable callback) {
        this.argName = argName;
        this.callback = callback;
    }

    public String getArgName() {
        return argName;
    }

    public Runnable getCallback() {
        return callback;
    }
}
