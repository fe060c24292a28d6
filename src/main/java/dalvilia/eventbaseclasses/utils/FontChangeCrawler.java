/*
 * Sets one font on every TextView in a view tree, walking nested ViewGroups depth-first.
 */
package dalvilia.eventbaseclasses.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FontChangeCrawler
{
	private static void replaceFontsRec(ViewGroup layout, Typeface typeface)
	{
		for(int i=0; i<layout.getChildCount(); i ++)
		{
			View view = layout.getChildAt(i);

			if(view instanceof ViewGroup)
			{
				replaceFontsRec((ViewGroup) view, typeface);
			}

			// Checked separately from ViewGroup, so a view that is both gets the font after its
			// children.
			if(view instanceof TextView)
			{
				((TextView) view).setTypeface(typeface);
			}
		}
	}

	public static void replaceFonts(Context context, ViewGroup layout, int fontId)
	{
		// The font is loaded once and the same Typeface is shared by the whole walk.
		replaceFontsRec(layout, ResourcesCompat.getFont(context, fontId));
	}
}
