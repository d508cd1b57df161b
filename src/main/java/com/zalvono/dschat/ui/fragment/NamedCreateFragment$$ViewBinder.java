/*
 * Connects a NamedCreateFragment to its inflated views. bind looks up each view by id through the
 * Finder, casts it into the matching target field, and attaches listeners that forward title
 * edits, switch toggles and taps on the members row to the fragment's handler methods. unbind
 * nulls the eight view fields but leaves the listeners attached to the views. The fragment can use
 * these fields only after bind has run.
 */
package com.zalvono.dschat.ui.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.uiguideline.R;

public class NamedCreateFragment$$ViewBinder<T extends NamedCreateFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * findRequiredView fails with the description string in its message when the id is absent, and
     * castView converts the view to the field's type. The single local view is reassigned on each
     * lookup, so every listener must be attached before the next lookup replaces it.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
      View view;
      // The toolbar id comes from the uiguideline R imported here. All other ids use
      // com.zalvono.dschat.R.
      view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
      target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
      view = finder.findRequiredView(source, com.zalvono.dschat.R.id.title_input_Layout, "field 'mTitleInputLayout'");
      target.mTitleInputLayout = finder.castView(view, com.zalvono.dschat.R.id.title_input_Layout, "field 'mTitleInputLayout'");
      view = finder.findRequiredView(source, com.zalvono.dschat.R.id.title, "field 'mTitleText' and method 'afterInputChanged'");
      target.mTitleText = finder.castView(view, com.zalvono.dschat.R.id.title, "field 'mTitleText'");
      ((TextView) view).addTextChangedListener(new TextWatcher() {
        @Override
        public void afterTextChanged(
            Editable editable) {
          // Only the after-change callback forwards to the fragment. Editing the Editable here, as
          // afterInputChanged does, re-enters this watcher with the shortened text.
          target.afterInputChanged(editable);
        }
  
        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }
  
        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
        }
      });
      view = finder.findRequiredView(source, com.zalvono.dschat.R.id.description_input_Layout, "field 'mDescriptionInputLayout'");
      target.mDescriptionInputLayout = finder.castView(view, com.zalvono.dschat.R.id.description_input_Layout, "field 'mDescriptionInputLayout'");
      view = finder.findRequiredView(source, com.zalvono.dschat.R.id.description, "field 'mDescriptionText'");
      target.mDescriptionText = finder.castView(view, com.zalvono.dschat.R.id.description, "field 'mDescriptionText'");
      view = finder.findRequiredView(source, com.zalvono.dschat.R.id.members, "field 'mMembersView'");
      target.mMembersView = finder.castView(view, com.zalvono.dschat.R.id.members, "field 'mMembersView'");
      view = finder.findRequiredView(source, com.zalvono.dschat.R.id.private_, "field 'mPrivateSwitch' and method 'onPrivateChanged'");
      target.mPrivateSwitch = finder.castView(view, com.zalvono.dschat.R.id.private_, "field 'mPrivateSwitch'");
      ((CompoundButton) view).setOnCheckedChangeListener(
          new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
              // CompoundButton calls this only when the checked state actually flips, and that
              // includes the fragment's own setChecked calls, not just user taps.
              target.onPrivateChanged(isChecked);
            }
          });
      view = finder.findRequiredView(source, com.zalvono.dschat.R.id.encrypt, "field 'mEncryptSwitch' and method 'onEncryptChanged'");
      target.mEncryptSwitch = finder.castView(view, com.zalvono.dschat.R.id.encrypt, "field 'mEncryptSwitch'");
      ((CompoundButton) view).setOnCheckedChangeListener(
          new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
              target.onEncryptChanged(isChecked);
            }
          });
      // members_layout is looked up only to receive clicks, so no field stores it and unbind has
      // nothing to clear for it.
      view = finder.findRequiredView(source, com.zalvono.dschat.R.id.members_layout, "method 'onClickMembers'");
      view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(
            android.view.View v
          ) {
            target.onClickMembers();
          }
        });
    }

    @Override public void unbind(T target) {
      target.mToolbar = null;
      target.mTitleInputLayout = null;
      target.mTitleText = null;
      target.mDescriptionInputLayout = null;
      target.mDescriptionText = null;
      target.mMembersView = null;
      target.mPrivateSwitch = null;
      target.mEncryptSwitch = null;
    }
  }
