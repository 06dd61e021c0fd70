/*
 * Shows the policy page as a dialog and reports each button press to the host activity as an
 * integer type through PolicyPageListener. onCreateView inflates the layout on a gray background
 * and binds a ClickProxy, whose methods the layout calls. onAttach takes the listener from the
 * activity, so it is set before any click can arrive. Only agreeing closes the dialog; disagreeing
 * and tapping the link leave it open for the host to act on.
 */
package com.brilalor.pigeon.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.brilalor.pigeon.R;
import com.brilalor.pigeon.databinding.FragmentPolicyPageBinding;

public class PolicyPageFragment extends DialogFragment {

    private FragmentPolicyPageBinding mBinding;
    private ClickProxy mClickProxy;
    private PolicyPageListener mPolicyPageListener;

    public PolicyPageFragment() {

    }

    /**
     * The value is stored in the arguments bundle under the key "tittle".
     */
    public static PolicyPageFragment newInstance(String param1) {
        PolicyPageFragment fragment = new PolicyPageFragment();
        Bundle args = new Bundle();
        args.putString("tittle", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_policy_page, container, false);
        view.setBackground(new ColorDrawable(Color.GRAY));
        mBinding = FragmentPolicyPageBinding.bind(view);
        mClickProxy = new ClickProxy();
        mBinding.setClick(mClickProxy);
        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement PolicyPageListener, or this cast throws
        // ClassCastException on attach.
        mPolicyPageListener = (PolicyPageListener) getActivity();
    }

    public class ClickProxy {
        public ClickProxy() {
        }
        /**
         * Codes sent to the listener: 0 for disagree, 1 for agree, 2 for the policy link.
         */
        public void disagreePolicy() {
            mPolicyPageListener.sendPolicyPageType(0);
        }
        public void agreePolicy() {
            mPolicyPageListener.sendPolicyPageType(1);
            PolicyPageFragment.this.dismiss();

        }
        public void clickPolicyLink() {
            mPolicyPageListener.sendPolicyPageType(2);
        }
    }

    public interface PolicyPageListener{
        void sendPolicyPageType(int type);
    }

}
