/*
 * Shows a horizontal strip of device thumbnails for picking images to send. Selected URIs are
 * passed up to a parent fragment. Once read permission is granted the presenter loads thumbnails
 * into the adapter. Adapter selection changes come back through selectChange, which also enables
 * or disables send. Send asks the presenter for the URIs of the selected ids. The grid button
 * opens an ImageGridFragment as a child dialog with the current selection. That dialog finds this
 * fragment as its parent and returns its choice through selectMedias. The result goes to
 * onMediaSelected only when the parent implements Callbacks.
 */
package com.zalvono.dschat.ui.fragment;

import android.Manifest;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.EmptyPermissionListener;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.MediaStoreImage;
import com.zalvono.dschat.ui.adapter.ImagePreviewAdapter;
import com.zalvono.dschat.ui.mvpview.ImagePreviewMvpView;
import com.zalvono.dschat.ui.presenter.ImagePreviewPresenter;
import com.zalvono.dschat.util.DexterUtil;
import com.zalvono.dschat.util.ErrorUtil;
import com.zalvono.dschat.util.PixelUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

public class ImagePreviewFragment extends BaseFragment implements ImagePreviewMvpView, ImagePreviewAdapter.Callbacks, BigImageFragment.Callbacks, ImageGridFragment.Callbacks {
    private static final String TAG = "ImagePreviewFragment";

    /**
     * The "multi_select" key must match the one read in onCreate.
     */
    public static ImagePreviewFragment newInstance(boolean multiSelect) {

        Bundle args = new Bundle();
        ImagePreviewFragment fragment = new ImagePreviewFragment();
        args.putBoolean("multi_select", multiSelect);
        fragment.setArguments(args);
        return fragment;
    }

    public interface Callbacks {
        void onMediaSelected(ArrayList<Uri> uris);
    }

    @Inject ImagePreviewPresenter mPresenter;
    @Inject ImagePreviewAdapter mAdapter;
    @Bind(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @Inject PreferencesHelper mPreferencesHelper;
    @Bind(R.id.grid)
    ImageView mGridView;
    @Bind(R.id.send)
    TextView mSendView;

    private Callbacks mCallbacks;
    private boolean mMultiSelect;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mMultiSelect = args.getBoolean("multi_select");
        }
        // The callback target is resolved in onCreate and is only ever a parent fragment; without
        // one, selectMedias silently does nothing.
        if (getParentFragment() instanceof Callbacks) {
            mCallbacks = (Callbacks) getParentFragment();
        }
        getFragmentComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_image_preview, container, false);
        ButterKnife.bind(this, root);
        mPresenter.attachView(this);
        // Send starts disabled and is enabled only by selectChange once the adapter reports a
        // selected item.
        mSendView.setEnabled(false);
        mAdapter.bind(this);
        mAdapter.setMultiSelect(mMultiSelect);
        mRecyclerView.setAdapter(mAdapter);
        // Only the right edge gets a 1dp gap, which separates items in the horizontal strip.
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            int space = (int) PixelUtil.convertDpToPixel(1, getContext());
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.right = space;
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Storage permission is requested every time the activity is created; a denial shows an
        // error dialog and leaves the strip empty.
        DexterUtil.checkPermission(new EmptyPermissionListener() {
                                       @Override
                                       public void onPermissionGranted(PermissionGrantedResponse response) {
                                           mPresenter.queryThumbnails();
                                       }

                                       @Override
                                       public void onPermissionDenied(PermissionDeniedResponse response) {
                                           new AlertDialog.Builder(getContext())
                                                   .setTitle(R.string.error)
                                                   .setMessage(R.string.error_no_external_read_perm)
                                                   .setPositiveButton(R.string.str_ok, null)
                                                   .show();
                                       }

                                       @Override
                                       public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                           token.continuePermissionRequest();
                                       }
                                   }
                , Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPresenter.detachView();
        // The adapter is released along with the presenter, so neither keeps this fragment after
        // its views are gone.
        mAdapter.detachView();
        ButterKnife.unbind(this);
    }

    @Override
    public void showProgress(int value) {

    }

    @OnClick(R.id.send)
    public void onSendClick() {
        mPresenter.queryUris(getSelectImageIds());
    }

    @OnClick(R.id.grid)
    void openGridView() {
        // The grid is shown through the child fragment manager, so its getParentFragment is this
        // fragment and its picks return here through selectMedias.
        ImageGridFragment.newInstance(getSelectImageIds(), mMultiSelect)
                .show(getChildFragmentManager(), ImageGridFragment.class.getSimpleName());
    }

    @Override
    public void showImages(List<MediaStoreImage> images) {
        mAdapter.addAll(images);
    }

    @Override
    public void showError(Throwable error) {
        ErrorUtil.showError(getContext(), error);
    }

    @Override
    public void selectMedias(ArrayList<Uri> uris) {
        if (mCallbacks != null) {
            mCallbacks.onMediaSelected(uris);
        }
    }

    @Override
    public void selectChange(Set<Long> ids) {
        mAdapter.setSelectedImageIds(ids);
        // The send button follows the adapter's selection state, so clearing the last selection
        // disables it again.
        mSendView.setEnabled(mAdapter.hasItemSelected());
    }

    @Override
    public void showBigImage(MediaStoreImage image) {
        BigImageFragment.newInstance(image.getImageId(), getSelectImageIds(), mMultiSelect)
                .show(getChildFragmentManager(), BigImageFragment.class.getSimpleName());
    }

    /**
     * Copies the selected ids into an array in set iteration order; this array is used for send,
     * the grid dialog and the large-image view.
     */
    private long[] getSelectImageIds() {
        Set<Long> selectedIds = mAdapter.getSelectedImageIds();
        long[] array = new long[selectedIds.size()];
        int i = 0;
        for (long id : selectedIds) {
            array[i++] = id;
        }
        return array;
    }
}
