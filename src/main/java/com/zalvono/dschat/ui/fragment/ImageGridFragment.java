/*
 * Presents device images as a three-column selectable grid in a dialog. It can also open the
 * system document picker for outside images, and it hands the chosen images to a parent fragment.
 * The presenter loads thumbnails once storage permission is granted and returns them through
 * showImages, which restores the caller's preselected ids. Adapter selection changes arrive
 * through selectChange and refresh a two-row spinner whose first row shows the selected count.
 * Send asks the presenter to turn the selected ids into URIs. URIs picked in the document picker
 * are collected in onActivityResult and delivered in onResume. Delivering the result through
 * selectMedias dismisses the dialog.
 */
package com.zalvono.dschat.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnItemSelected;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.EmptyPermissionListener;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.model.MediaStoreImage;
import com.zalvono.dschat.ui.adapter.ImageGridAdapter;
import com.zalvono.dschat.ui.mvpview.ImageGridMvpView;
import com.zalvono.dschat.ui.presenter.ImageGridPresenter;
import com.zalvono.dschat.util.DexterUtil;
import com.zalvono.dschat.util.PixelUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

public class ImageGridFragment extends BaseDialogFragment implements ImageGridMvpView, ImageGridAdapter.Callbacks, BigImageFragment.Callbacks {
    private static final String TAG = "ImageGridFragment";
    /**
     * Request code shared by the picker launch in onSpinnerItemSelected and the check in
     * onActivityResult; results with any other code are ignored.
     */
    private static final int REQUEST_PHOTO = 7788;
    /**
     * The "image_ids" and "multi_select" keys must match the ones read back in onCreate.
     */
    public static ImageGridFragment newInstance(long[] imageIds, boolean multiSelect) {

        Bundle args = new Bundle();
        ImageGridFragment fragment = new ImageGridFragment();
        args.putLongArray("image_ids", imageIds);
        args.putBoolean("multi_select", multiSelect);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Receives the chosen URIs; only a parent fragment implementing this gets them, because
     * onAttach never looks at the activity.
     */
    public interface Callbacks {
        void selectMedias(ArrayList<Uri> uris);
    }

    @Inject
    ImageGridPresenter mPresenter;
    @Inject ImageGridAdapter mAdapter;

    @Bind(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @Bind(com.zalvono.uiguideline.R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.spinner)
    Spinner mSpinner;
    TitleAdapter mTitleAdapter;

    private Callbacks mCallbacks;
    /**
     * Ids that were selected when the dialog opened; showImages keeps only those that appear in
     * the loaded images.
     */
    private long[] mSelectedThumbId;
    private boolean mMultiSelect;
    /**
     * Filled by onActivityResult and emptied whenever the picker is launched again; a non-empty
     * list is delivered on the next onResume.
     */
    private ArrayList<Uri> mUrisFromOS = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof Callbacks) {
            mCallbacks = (Callbacks) getParentFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_DialogWhenLarge);
        Bundle args = getArguments();
        if (args != null) {
            mSelectedThumbId = args.getLongArray("image_ids");
            mMultiSelect = args.getBoolean("multi_select");
        }
        // Injection happens in onCreate so that mPresenter and mAdapter exist before onCreateView
        // uses them.
        getFragmentComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_image_grid, container, false);
        ButterKnife.bind(this, root);
        // The navigation icon sends a back key down and up to the root view, so closing behaves
        // the same as the hardware back button.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View rootView = view.getRootView();
                rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        });
        mToolbar.inflateMenu(R.menu.menu_send);
        // Only the send item starts a URI query for the current selection, but every menu click is
        // reported as handled.
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.send) {
                    mPresenter.queryUris(getSelectImageIds());
                }
                return true;
            }
        });
        // The adapter calls back into this fragment through the Callbacks interface, which is why
        // bind(this) comes before the adapter is attached to the list.
        mPresenter.attachView(this);
        mAdapter.bind(this);
        mAdapter.setMultiSelect(mMultiSelect);
        mRecyclerView.setAdapter(mAdapter);
        // Adding 1dp on every side of each cell leaves a 2dp gap between neighbouring cells and
        // 1dp at the outer edges.
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            int space = (int) PixelUtil.convertDpToPixel(1, getContext());
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(space, space, space, space);
            }
        });
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // The title adapter calls getContext in its constructor, so it is created here, where the
        // fragment is attached.
        mTitleAdapter = new TitleAdapter();
        mSpinner.setAdapter(mTitleAdapter);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If a permission request is already running, this returns without querying, so thumbnails
        // load only on a later pass through this method.
        if (Dexter.isRequestOngoing()) {
            return;
        }

        DexterUtil.checkPermission(new EmptyPermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                mPresenter.queryThumbnails();
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {

            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                // No rationale is shown; the request simply goes on to the system dialog.
                token.continuePermissionRequest();
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picker results arrive in onActivityResult before the fragment resumes, so they are
        // forwarded here, which also dismisses the dialog.
        if (!mUrisFromOS.isEmpty()) {
            selectMedias(mUrisFromOS);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPresenter.detachView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed picker result adds nothing to the list.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_PHOTO) {
            // A single pick comes back as getData, while a multiple pick comes back as ClipData;
            // each ClipData item's URI is appended in order.
            if (data.getData() != null) {
                Uri uri = data.getData();
                mUrisFromOS.add(uri);
            } else if (data.getClipData() != null) {
                ClipData clipData = data.getClipData();
                for (int i = 0 ; i < clipData.getItemCount() ; i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    mUrisFromOS.add(item.getUri());
                }
            }
        }
    }

    @Override
    public void showProgress(int value) {

    }

    @OnItemSelected(R.id.spinner)
    public void onSpinnerItemSelected(int position) {
        // Only the "open" row acts: it clears earlier picks and launches the image document
        // picker. Multiple selection is allowed only when mMultiSelect is set.
        if (position == TitleAdapter.POS_OPEN) {
            mUrisFromOS.clear();
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            if (mMultiSelect) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_PHOTO);
            // Moving the spinner back to the title row lets the user pick "open" again later;
            // selecting the title row does nothing here.
            mSpinner.setSelection(TitleAdapter.POS_TITLE);
        }
    }

    @Override
    public void showImages(List<MediaStoreImage> images) {
        List<Long> ids = new ArrayList<>();
        // Example: if the preselected ids are {5, 9} and the loaded images have ids 5 and 7,
        // filterIds becomes {5}, so 9 is not shown as selected.
        for (long id : mSelectedThumbId) {
            ids.add(id);
        }
        Set<Long> idsSet = new HashSet<>(ids);
        Set<Long> filterIds = new HashSet<>();

        for (MediaStoreImage image : images) {
            long id = image.getImageId();
            if (idsSet.contains(id)) {
                filterIds.add(id);
            }
        }
        mAdapter.addAll(images);
        mAdapter.setSelectedImageIds(filterIds);
        // Redrawing the spinner updates the selected-count title to match the restored selection.
        updateTitle();
    }

    @Override
    public void showError(Throwable error) {

    }

    @Override
    public void selectMedias(ArrayList<Uri> uris) {
        // The dialog is dismissed even when no parent callback is set, in which case the URIs are
        // dropped.
        dismiss();
        if (mCallbacks != null) {
            mCallbacks.selectMedias(uris);
        }
    }

    @Override
    public void selectChange(Set<Long> ids) {
        mAdapter.setSelectedImageIds(ids);
        updateTitle();
    }

    @Override
    public void showBigImage(MediaStoreImage image) {
        // The large-image view receives the current selection and the multi-select flag so it can
        // show and change the same state.
        BigImageFragment.newInstance(image.getImageId(), getSelectImageIds(), mMultiSelect)
                .show(getChildFragmentManager(), BigImageFragment.class.getSimpleName());
    }

    @Override
    public void dismissFragmentWhenDisjoinChannel() {
        // Using commitAllowingStateLoss lets the removal go ahead even after the fragment manager
        // has saved its state.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    /**
     * Copies the adapter's selected ids into an array in the set's iteration order; an empty
     * selection gives an empty array.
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

    /**
     * Only the spinner is notified, so the title row re-reads the count from the adapter.
     */
    private void updateTitle() {
        mTitleAdapter.notifyDataSetChanged();
    }

    /**
     * A fixed two-row spinner adapter: row 0 shows the selected-image count and row 1 shows the
     * "open" entry.
     */
    private class TitleAdapter extends BaseAdapter {
        public static final int POS_TITLE = 0;
        public static final int POS_OPEN = 1;

        LayoutInflater mInflater;
        public TitleAdapter() {
            mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view;
            // A recycled row is reused as-is and only its text is reset below.
            if (convertView == null) {
                view = (TextView) mInflater.inflate(R.layout.support_simple_spinner_dropdown_item, parent, false);
            } else {
                view = (TextView) convertView;
            }
            switch (position) {
                case POS_TITLE:
                    // Example: with 3 images selected, the token [_SUBST_1_] in
                    // title_num_of_selected is replaced with "3".
                    int num = mAdapter.getSelectedImageIds().size();
                    view.setText(getString(R.string.title_num_of_selected).replace("[_SUBST_1_]", "" + num));
                    break;
                case POS_OPEN:
                    view.setText(R.string.open);
                    break;
            }
            return view;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object getItem(int position) {
            // There are no backing items, so getItem returns null and getItemId returns the
            // position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
