package event.app.imediasummit.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import event.app.imediasummit.R;

import dalvilia.eventbaseclasses.fragments.BaseLoginFragment;

// Il s'agit de l'ecran de connexion.
public class LoginFragment extends BaseLoginFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The root must be inflated before initVars, which binds the screen's views from it.
        mRootView = inflater.inflate(R.layout.login_layout, container, false);

        // relie les variables de l'ecran à leur identifiant et à leur comportement
        initVars();

        return mRootView;
    }

}
