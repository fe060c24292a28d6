package event.app.imediasummit.activities;

import android.os.Bundle;

import event.app.imediasummit.R;

import dalvilia.eventbaseclasses.activities.NavigationActivity;

// L'activité principale : le menu latéral, la barre de titre et les pages
public class MainActivity extends NavigationActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        init(R.menu.drawer, 0);
        setTitleBarStyle(TitleBarStyle.TEXT_AND_ICON_RIGHT);
    }
}
