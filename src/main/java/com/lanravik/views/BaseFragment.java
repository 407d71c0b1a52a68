/*
 * Inflates the fragment's layout once and reuses that view on later onCreateView calls. Subclasses
 * must call setInitData with the layout id and an optional SubInit before the view is created.
 */
package com.lanravik.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lanravik.callback.SubInit;

public class BaseFragment extends Fragment
{
    private View mFragment;
    private SubInit mSubCallBack;
    private int mLayoutID;

    @Override
    public View onCreateView( LayoutInflater inflater,
                              ViewGroup container,
                              Bundle savedInstanceState )
    {
        // subInit runs only on this first inflation and after injection, so subclass fields are
        // already bound when it runs.
        if ( mFragment == null )
        {
            mFragment = inflater.inflate( mLayoutID, container, false );
            ViewUtils.inject( this, mFragment );
            if ( mSubCallBack != null )
                mSubCallBack.subInit( savedInstanceState );
        }

        // The cached view may still be attached from an earlier creation; detaching it lets the
        // framework add it to the new container.
        ViewGroup vg = (ViewGroup) mFragment.getParent();
        if ( vg != null )
            vg.removeView( mFragment );

        return mFragment;
    }

    protected void setInitData( int layoutID, SubInit subCallBack )
    {
        mLayoutID = layoutID;
        mSubCallBack = subCallBack;
    }
}
