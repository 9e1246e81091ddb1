/*
 * Shows the filter panel in the colour passed to newInstance. On API 21 and up, it grows in a
 * circle from the reveal point on its first layout. The close button hands the fragment and that
 * same point to the host's OnFragmentInteractionListener. The host can then run
 * prepareUnrevealAnimator to shrink it back into the point. Both animations use the panel's
 * diagonal as the full radius.
 */
package eu.alvatia.citylife.fragments;

import android.animation.Animator;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;

import eu.alvatia.citylife.R;

/**
 * Filter panel, revealed in a circle from the point it was opened at and hidden back into it.
 */
public class FilterCriteriaFragment extends Fragment {

    /**
     * Bundle keys for the reveal point and the background colour.
     */
    private static final String ARG_REVEAL_X = "revealX";
    private static final String ARG_REVEAL_Y = "revealY";
    private static final String ARG_COLOR = "color";

    private OnFragmentInteractionListener listener;
    private View panel;

    /**
     * The values travel as fragment arguments, which the framework restores when it recreates the
     * fragment.
     */
    public static FilterCriteriaFragment newInstance(float revealXCenter, float revealYCenter, int color) {
        FilterCriteriaFragment fragment = new FilterCriteriaFragment();
        Bundle args = new Bundle();
        args.putFloat(ARG_REVEAL_X, revealXCenter);
        args.putFloat(ARG_REVEAL_Y, revealYCenter);
        args.putInt(ARG_COLOR, color);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity has to implement OnFragmentInteractionListener; otherwise this cast
        // throws ClassCastException.
        listener = (OnFragmentInteractionListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The point is captured as finals so the close lambda and the layout listener below can
        // use it.
        final float x = getArguments().getFloat(ARG_REVEAL_X);
        final float y = getArguments().getFloat(ARG_REVEAL_Y);
        panel = inflater.inflate(R.layout.fragment_filter_criteria, container, false);
        panel.setBackgroundColor(getArguments().getInt(ARG_COLOR));
        // The close button does not hide the panel here; it hands the fragment and the opening
        // point to the host.
        panel.findViewById(R.id.closeButton).setOnClickListener(v -> listener.onFragmentInteraction(this, x, y));
        // Circular reveal (API 21+) once the panel has its size
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            panel.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                    // Removing the listener first makes the reveal run on the first layout only,
                    // not on every later resize.
                    v.removeOnLayoutChangeListener(this);
                    // The radius grows from 0 to the diagonal, so the circle ends up covering the
                    // whole panel.
                    ViewAnimationUtils.createCircularReveal(v, (int) x, (int) y, 0, radius()).start();
                }
            });
        }
        return panel;
    }

    // Hides the panel into the given point
    public Animator prepareUnrevealAnimator(float revealXCenter, float revealYCenter) {
        // Runs the reveal backwards, from the full diagonal down to 0. It reads panel, so it needs
        // onCreateView to have run, and it sizes from the panel as it is now.
        return ViewAnimationUtils.createCircularReveal(panel, (int) revealXCenter, (int) revealYCenter, radius(), 0);
    }

    private float radius() {
        // The diagonal is at least as long as the distance from any point in the panel to its
        // farthest corner; a 1080x1920 panel gives about 2203.
        return (float) Math.hypot(panel.getWidth(), panel.getHeight());
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Fragment fragment, float revealXCenter, float revealYCenter);
    }
}
