/*
 * Around each test, before() builds a WebsiteServer over the files in stubs/website/data, keyed
 * with the app's crypter_password string, and hands the address that start() returns to Website;
 * after() stops the server.
 */
package event.app.imediasummit;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import dalvilia.eventbaseclasses.settings.Website;

import org.junit.rules.ExternalResource;

import java.io.File;

import standin.website.WebsiteServer;

/**
 * Starts the website stand-in on 127.0.0.1 and points the app's Website at it.
 */
public class WebsiteRule extends ExternalResource
{
    public WebsiteServer server;

    @Override
    protected void before()
    {
        Context context = RuntimeEnvironment.getApplication();
        // The data folder path is relative to the directory the tests run from.
        server = new WebsiteServer(context.getString(R.string.crypter_password), new File("stubs/website/data"));
        Website.setWebsiteUrl(server.start());
    }

    @Override
    protected void after()
    {
        server.stop();
    }
}
