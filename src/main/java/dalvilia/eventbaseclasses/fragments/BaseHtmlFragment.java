/*
 * Renders an HTML string as styled text in a single TextView. The getInstance overloads that take
 * content store it in the arguments bundle. onCreateView reads it back and passes it through
 * Html.fromHtml. The overloads that take a menu icon and title first build the fragment through
 * the shared NativeFragment factory.
 */
package dalvilia.eventbaseclasses.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dalvilia.eventbaseclasses.R;

/**
 * Base html parsing fragment.
 */
public class BaseHtmlFragment extends NativeFragment {
    private static final String HTML_CONTENT_KEY = "html_content";

    private TextView mHtmlContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.html_layout, container, false);
        mHtmlContent = mRootView.findViewById(R.id.html_content);

        // Without arguments the TextView keeps whatever text the layout gives it.
        if(getArguments() != null) {
            final String htmlContent = getArguments().getString(HTML_CONTENT_KEY);
            mHtmlContent.setText(Html.fromHtml(htmlContent));
        }

        return mRootView;
    }

    public static BaseHtmlFragment getInstance() {
        return getInstance(new BaseHtmlFragment());
    }

    public static BaseHtmlFragment getInstance(String htmlContent) {
        BaseHtmlFragment fragment = getInstance();
        Bundle bundle = new Bundle();

        // The content travels in the arguments bundle rather than a field, so it is read again
        // whenever the view is created.
        bundle.putString(HTML_CONTENT_KEY, htmlContent);
        fragment.setArguments(bundle);

        return fragment;
    }

    public static BaseHtmlFragment getInstance(int icon_menu_res, int text_menu_res) {
        return getInstance(getInstance(), icon_menu_res, text_menu_res);
    }

    /**
     * Builds the fragment through the icon and title factory first, then attaches the content
     * bundle with setArguments.
     */
    public static BaseHtmlFragment getInstance(String htmlContent, int icon_menu_res, int text_menu_res) {
        BaseHtmlFragment fragment = getInstance(icon_menu_res, text_menu_res);
        Bundle bundle = new Bundle();

        bundle.putString(HTML_CONTENT_KEY, htmlContent);
        fragment.setArguments(bundle);

        return fragment;
    }
}
