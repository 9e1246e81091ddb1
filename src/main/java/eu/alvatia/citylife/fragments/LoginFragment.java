package eu.alvatia.citylife.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vk.sdk.VKScope;
import com.vk.sdk.VKSdk;

import eu.alvatia.citylife.R;

/**
 * Full-screen panel shown while the viewer is not signed in. Its button starts VK sign-in from the
 * hosting activity, so the result comes back to that activity's onActivityResult.
 */
public class LoginFragment extends Fragment {

    /**
     * Both parameters are ignored; every call returns a new plain LoginFragment.
     */
    public static LoginFragment newInstance(String param1, String param2) {
        return new LoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        // Only the email scope is requested, so a call needing more rights must ask for them at
        // sign-in.
        view.findViewById(R.id.loginButton).setOnClickListener(v -> VKSdk.login(getActivity(), VKScope.EMAIL));
        return view;
    }

    /**
     * Implemented by the hosting activity.
     */
    public interface OnFragmentInteractionListener {
    }
}
