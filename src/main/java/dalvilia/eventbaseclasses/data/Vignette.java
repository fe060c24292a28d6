package dalvilia.eventbaseclasses.data;

import android.view.View;

/**
 * Object used to store basic informations about a vignette: its title, image and click listener.
 * <p>
 * The {@link dalvilia.eventbaseclasses.adapters.VignettesAdapter} object uses this
 * object to refer to informations about each vignette to be displayed.
 *
 * @see dalvilia.eventbaseclasses.adapters.VignettesAdapter
 */
public class Vignette {
    /**
     * Resource ids, not values: VignettesAdapter passes title to setText and image to
     * setImageResource.
     */
    private int title;
    private int image;
    /**
     * May be null; binding a null listener clears the one the recycled view held.
     */
    private View.OnClickListener clickListener;

    public Vignette(int title, int image, View.OnClickListener clickListener) {
        this.title = title;
        this.image = image;
        this.clickListener = clickListener;
    }

    public int getTitle() {
        return title;
    }

    public int getImage() {
        return image;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }
}
