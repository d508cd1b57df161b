/*
 * Dialog that pages through images, lets the user mark some and hands their URIs to the parent
 * fragment. Its arguments fix the image to open on, the preselected ids and whether several may be
 * picked. The presenter's query results arrive in showImages, which positions the pager and keeps
 * only the preselected ids that were loaded. The adapter reports selection changes through
 * selectChange; the send item asks the presenter for URIs of the selected ids, and these arrive in
 * selectMedias, which dismisses the dialog and passes them to the parent's Callbacks.
 */
package com.zalvono.dschat.ui.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.model.MediaStoreImage;
import com.zalvono.dschat.ui.adapter.BigImagePagerAdapter;
import com.zalvono.dschat.ui.mvpview.BigImageMvpView;
import com.zalvono.dschat.ui.presenter.BigImagePresenter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

public class BigImageFragment extends BaseDialogFragment implements BigImageMvpView, BigImagePagerAdapter.Callbacks {

    private static final String TAG = "BigImageFragment";

    /**
     * Packs the arguments into a Bundle so they are read back in onCreate, also when the system
     * recreates the fragment.
     */
    public static BigImageFragment newInstance(long initImageId, long[] selectedImageId, boolean multiSelect) {
        BigImageFragment fragment = new BigImageFragment();
        Bundle arguments = new Bundle();
        arguments.putLong("image_id", initImageId);
        arguments.putLongArray("image_ids", selectedImageId);
        arguments.putBoolean("multi_select", multiSelect);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Both are injected in onCreate, so they are usable from onCreateView onward.
     */
    @Inject BigImagePresenter mPresenter;
    @Inject BigImagePagerAdapter mPagerAdapter;
    @Bind(com.zalvono.uiguideline.R.id.toolbar) Toolbar mToolbar;
    @Bind(R.id.pager) ViewPager mPager;
    private long mInitImageId;
    private long[] mSelectedImageId;
    private boolean mMultiSelect;

    /**
     * Set in onAttach from the parent fragment, the only host accepted.
     */
    private Callbacks mCallbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The parent fragment, not the activity, must implement Callbacks; any other parent makes
        // attach fail with ClassCastException.
        if ((getParentFragment() instanceof Callbacks)) {
            mCallbacks = (Callbacks) getParentFragment();
        } else {
            throw new ClassCastException(getParentFragment().toString() + " must implement " + TAG + ".Callbacks");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, R.style.AppTheme_DialogWhenLarge);
        Bundle arguments = getArguments();
        mInitImageId = arguments.getLong("image_id");
        mSelectedImageId = arguments.getLongArray("image_ids");
        mMultiSelect = arguments.getBoolean("multi_select");

        // Runs after onAttach, so getFragmentComponent() has a context to work with.
        getFragmentComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_big_image, container, false);
        ButterKnife.bind(this, view);

        // The view is attached before any query, so presenter results have a target.
        mPresenter.attachView(this);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Simulate a back key press so the dialog gets dismissed.
                View rootView = view.getRootView();
                // A down then up event are both sent so the back press is handled like a real one.
                rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        });

        mToolbar.inflateMenu(R.menu.menu_send);
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.send) {
                    // Sends the ids currently selected in the adapter; the result comes back in
                    // selectMedias.
                    mPresenter.queryUris(getSelectImageIds());
                }
                return true;
            }
        });

        // The adapter is bound to this fragment as its Callbacks before being set on the pager.
        mPagerAdapter.bind(this);
        mPagerAdapter.setMultiSelect(mMultiSelect);
        mPager.setAdapter(mPagerAdapter);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Images are queried only once the view and pager exist, since showImages writes to both.
        mPresenter.queryImages();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detached before unbinding so no presenter result reaches the views after they are gone.
        mPresenter.detachView();
        ButterKnife.unbind(this);
    }

    @Override
    public void showImages(List<MediaStoreImage> images) {
        mPagerAdapter.setImages(images);

        // Opens on the initial image: for loaded ids 5, 9, 12 and initial id 9 the pager moves to
        // index 1; if no id matches, it stays at its current position.
        for (int index = 0; index < images.size(); ++index) {
            MediaStoreImage image = images.get(index);

            if (image.getImageId() == mInitImageId) {
                mPager.setCurrentItem(index);
                break;
            }
        }

        List<Long> longList = new ArrayList<>();
        // Boxes the primitive array so it can back a set for lookup.
        for (long longValue : mSelectedImageId) {
            longList.add(longValue);
        }
        Set<Long> selectImageIdSet = new HashSet<>(longList);
        Set<Long> highlightImageIdSet = new HashSet<>();
        // Keeps only preselected ids present in the loaded images: preselected 9 and 40 with
        // images 5, 9, 12 highlight only 9.
        for (MediaStoreImage image : images) {
            long imageId = image.getImageId();
            if (selectImageIdSet.contains(imageId)) {
                highlightImageIdSet.add(imageId);
            }
        }
        mPagerAdapter.setSelectedImageIds(highlightImageIdSet);
        updateTitle();
    }

    @Override
    public void selectMedias(ArrayList<Uri> uriList) {
        // Dismissed before the parent is notified, so the parent acts with the dialog already
        // closing.
        dismiss();

        if (mCallbacks != null) {
            mCallbacks.selectMedias(uriList);
        }
    }

    @Override
    public void showError(Throwable throwable) {

    }

    @Override
    public void selectChange(Set<Long> imageIdSet) {
        // Passes the adapter's reported set back to it and refreshes the count in the title.
        mPagerAdapter.setSelectedImageIds(imageIdSet);
        updateTitle();
    }

    /**
     * Copies the adapter's selected ids into a primitive array in the set's iteration order, which
     * is not defined.
     */
    private long[] getSelectImageIds() {
        Set<Long> selectedImageIdSet = mPagerAdapter.getSelectedImages();
        long[] result = new long[selectedImageIdSet.size()];
        int index = 0;
        for (long longValue : selectedImageIdSet) {
            result[index++] = longValue;
        }
        return result;
    }

    private void updateTitle(){
        int num = mPagerAdapter.getSelectedImages().size();
        // The placeholder token in the string resource is replaced by the selection count, so
        // three selected images put "3" in its place.
        String titleNumOfSelect = getString(R.string.title_num_of_selected).replace("[_SUBST_1_]", num+"");
        mToolbar.setTitle(titleNumOfSelect);
    }

    /**
     * Implemented by the parent fragment to receive the chosen URIs.
     */
    public interface Callbacks {
        void selectMedias(ArrayList<Uri> uriList);
    }

}
