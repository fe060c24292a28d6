/*
 * Checks that ClassUtils.launchMethod calls the getInstance overload of the app's web fragment
 * class matching the runtime arguments. An int sets "menuitem". An int plus a boolean also sets
 * "add_page_to_list". A lone null reaches an overload that stores "pagename". A Long matches no
 * overload and yields null.
 */
package dalvilia.eventbaseclasses.utils;

import static org.junit.Assert.*;

import android.support.v4.app.Fragment;

import dalvilia.eventbaseclasses.settings.Classes;

import event.app.imediasummit.fragments.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClassUtilsTest
{
    @Test
    public void appFragmentIsMadeWithTheMethodTheArgumentsFit()
    {
        Fragment page = (Fragment) ClassUtils.launchMethod(Classes.getWebFragmentClass(), "getInstance", 5);
        assertTrue(page instanceof WebFragment);
        assertEquals(5, page.getArguments().getInt("menuitem"));
        Fragment back = (Fragment) ClassUtils.launchMethod(Classes.getWebFragmentClass(), "getInstance", 5, false);
        assertFalse(back.getArguments().getBoolean("add_page_to_list", true));
        // The cast passes null as one argument instead of a null varargs array.
        Fragment named = (Fragment) ClassUtils.launchMethod(Classes.getWebFragmentClass(), "getInstance", (Object) null);
        assertTrue(named.getArguments().containsKey("pagename"));
        // 5L boxes to a Long; no getInstance overload matches it, so the result is null rather
        // than an exception.
        assertNull(ClassUtils.launchMethod(Classes.getWebFragmentClass(), "getInstance", 5L));
    }
}
