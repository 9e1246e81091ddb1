package eu.alvatia.citylife.utils;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * Keeps the profile avatar on the lower edge of the app bar and shrinks it to half its size as the
 * bar collapses.
 */
public class AvatarImageBehavior extends CoordinatorLayout.Behavior<View> {

    public AvatarImageBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        int range = ((AppBarLayout) dependency).getTotalScrollRange();
        // 0 when expanded, 1 when collapsed
        float collapsed = range == 0 ? 0 : -dependency.getTop() / (float) range;
        // Range 200 and top -100 give collapsed 0.5 and scale 0.75; fully collapsed gives 0.5.
        float scale = 1 - collapsed / 2;
        child.setScaleX(scale);
        child.setScaleY(scale);
        // Keeps the avatar's centre on the bar's bottom edge, with half its height above it.
        child.setY(dependency.getBottom() - child.getHeight() / 2f);
        // True tells CoordinatorLayout that the child was changed.
        return true;
    }
}
