/*
 * Base for the app's fragments. onAttach keeps the context. onCreateView inflates the subclass's
 * layout, wires a new presenter and model through the MVP library, then passes the inflated root
 * to initView. Unlike the activity base, initMVP runs before initView, so the presenter is ready
 * inside it. onDestroy cancels tagged network requests and leaves EventBus. The other methods wrap
 * toasts, the soft keyboard, child fragment replacement and activity starts, and the plain starts
 * add a slide animation.
 */
package com.mibelix.reading.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.mibelix.reading.R;
import com.ideal.library.basemvp.BaseModel;
import com.ideal.library.basemvp.BasePresenter;
import com.ideal.library.basemvp.BaseView;
import com.ideal.library.utils.SoftKeyGoardUtil;
import com.ideal.library.utils.TClassUtil;
import com.ideal.library.utils.ToastUtil;
import com.lzy.okgo.OkGo;
import com.orhanobut.logger.Logger;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment<P extends BasePresenter, M extends BaseModel> extends Fragment implements BaseView {
    public String TAG = this.getClass().getSimpleName();
    protected View view;
    /**
     * Reset to 1 on every onCreateView, so a recreated view starts paging from the first page
     * again.
     */
    public int nowPage = 1;
    public int totalPage = 1;
    public Context mContext;
    public M mModel;
    public P mPresenter;
    private static final String STATE_SAVE_IS_HIDDEN = "STATE_SAVE_IS_HIDDEN";
    private SoftKeyGoardUtil softKeyGoardUtil;


    protected abstract void initView(View view);

    protected abstract int setContentView();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set before onCreateView runs, so initMVP can hand it to the presenter.
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(setContentView(), container, false);
        nowPage = 1;
        Logger.d(TAG + " 系统初始化");
        initMVP();

        initView(view);
        return view;
    }

    private void initSoft() {
        softKeyGoardUtil = SoftKeyGoardUtil.initInstance(getActivity());
    }

    private void initMVP() {
        // A recreated view brings a new presenter, so the one of the old view stops observing.
        if (mPresenter != null) {
            getLifecycle().removeObserver(mPresenter);
        }
        // Indexes 0 and 1 follow P and M. When no presenter comes back, mPresenter becomes null
        // and nothing observes the lifecycle.
        mPresenter = (P) TClassUtil.getT(this, 0);
        mModel = (M) TClassUtil.getT(this, 1);
        if (mPresenter != null) {
            mPresenter.setContext(mContext);
            mPresenter.setMV(mModel, this);
            getLifecycle().addObserver(mPresenter);

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Requests are cancelled in onDestroy, not onDestroyView, so those tagged with this
        // fragment outlive a view that is torn down and rebuilt.
        OkGo.getInstance().cancelTag(this);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }


    public void toast(String msg) {
        // getActivity() returns null once the fragment is detached, and ToastUtil receives that
        // value as is.
        ToastUtil.showShortToast(getActivity(), msg);
    }

    public void toast(Context context, String msg) {
        ToastUtil.showShortToast(context, msg);
    }

    public void toast(int resid) {

        ToastUtil.showShortToast(getActivity(), resid);
    }

    public void toast(Context context, int resid) {

        ToastUtil.showShortToast(context, resid);
    }

    public void toastSetCenter(String msg) {

        ToastUtil.setGravityToast(getActivity(), msg);
    }

    public void toastView(String content) {
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.view_receivables_sticker_toast, null);
        TextView toast_view = inflate.findViewById(R.id.tv_view);
        toast_view.setText(content);
        ToastUtil.show(mContext, inflate, Gravity.CENTER);
    }
    public void toastView(View view) {
        ToastUtil.show(mContext, view, Gravity.CENTER);
    }

    /**
     * Replaces whatever sits in container id within this fragment's child manager, and a given
     * bundle becomes the target's arguments. Any exception, for example from committing after
     * state is saved, is caught and dropped, leaving the old child in place.
     */
    public void switchFragment(int id, Fragment targetFragment, Bundle bundle) {
        try {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            if (bundle != null) {
                targetFragment.setArguments(bundle);
            }
            transaction.replace(id, targetFragment);
            transaction.commit();
        } catch (Exception e) {
        }
    }

    protected void automaticKeyBoard() {
        initSoft();
        softKeyGoardUtil.automaticKeyBoard();
    }

    /**
     * Hides the keyboard through a helper fetched for the host activity on each call.
     */
    protected void justHintKeyBoard() {
        initSoft();
        softKeyGoardUtil.hideSoftInput();
    }

    public void startBaseActivity(Class<?> desClass, Bundle bundle) {

        bundle = bundle == null ? new Bundle() : bundle;
        Intent intent = new Intent(getActivity(), desClass);
        intent.putExtras(bundle);
        startActivity(intent);
        // The plain starts add a slide transition; the for-result variants below do not.
        getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    public void startBaseActivity(Class<?> desClass) {
        Intent intent = new Intent(getActivity(), desClass);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    public void startBaseActivityForResult(Class<?> desClass, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), desClass);
        startActivityForResult(intent, requestCode);
    }


    public void startBaseActivityForResult(Class<?> desClass, Bundle bundle, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), desClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }
    @Override
    public Context _getContext() {
        // Returns the host activity, which is null while the fragment is not attached.
        return getActivity();
    }
}
