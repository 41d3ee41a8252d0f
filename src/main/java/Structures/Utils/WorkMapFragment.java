/*
 * Wraps the map view of SupportMapFragment in a FrameLayout whose dispatchTouchEvent first
 * notifies the registered listener. It then passes the event on unchanged, so the map still
 * receives every gesture.
 */
package Structures.Utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * Map fragment that tells its listener whenever its view is touched, so a ScrollView around it
 * can be kept from taking the gesture.
 */
public class WorkMapFragment extends SupportMapFragment {
    /**
     * This stays null until setListener is called, and until then touches are only passed on.
     */
    private OnTouchListener mListener = null;

    public interface OnTouchListener {
        void onTouch();
    }

    public void setListener(OnTouchListener listener)
    {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        View map = super.onCreateView(inflater, parent, savedInstanceState);
        FrameLayout wrapper = new FrameLayout(getActivity()) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                // This fires for every event of a gesture, down, move and up alike, before any
                // child sees it.
                if (mListener != null) mListener.onTouch();
                return super.dispatchTouchEvent(event);
            }
        };
        // When super gives no view, the wrapper is returned empty.
        if (map != null) wrapper.addView(map);
        return wrapper;
    }
}
