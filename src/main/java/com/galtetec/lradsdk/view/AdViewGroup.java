/*
 * A FrameLayout subclass whose static factory finds or creates one shared ad container in an
 * activity's window, then sizes and places it. The container is found by the id UIManager.getID
 * gives for "ad_content", so repeated calls reuse and move the same view instead of stacking new
 * ones.
 */
package com.galtetec.lradsdk.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galtetec.lradsdk.utils.UIHelper;
import com.galtetec.lradsdk.utils.UIManager;

public class AdViewGroup extends FrameLayout {
    public AdViewGroup(Context context) {
        super(context);
    }

    public AdViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static AdViewGroup initStreamView(Activity activity, int width, int height, int x, int y){
        AdViewGroup adContainer =  activity.findViewById(UIManager.getID(activity,"ad_content"));
        if(adContainer==null){
            // When no container exists yet, it is attached to the window's top-level decor view
            // and given that id, so the next lookup finds it.
            ViewGroup parent = (ViewGroup) activity.getWindow().getDecorView();
            adContainer = new AdViewGroup(activity);
            adContainer.setId(UIManager.getID(activity,"ad_content"));
            parent.addView(adContainer);
        }
        UIHelper.setView(adContainer,width,height);
        // Position is applied after sizing on every call; setX and setY set the view's visual
        // position in pixels relative to its parent.
        adContainer.setX(x);
        adContainer.setY(y);
        return adContainer;
    }

}
