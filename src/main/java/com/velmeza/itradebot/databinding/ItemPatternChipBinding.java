/*
 * Wraps a layout whose root is a single TextView with no child lookups, so the binding holds only
 * that root and exposes it through getRoot. Both inflate methods inflate the layout and hand it to
 * bind, which casts it.
 */
package com.velmeza.itradebot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.velmeza.itradebot.R;

public final class ItemPatternChipBinding implements ViewBinding {
@NonNull
private final TextView rootView;

private ItemPatternChipBinding(@NonNull TextView rootView) {
this.rootView = rootView;
}

@NonNull
@Override
public TextView getRoot() {
return rootView;
}

@NonNull
public static ItemPatternChipBinding inflate(@NonNull LayoutInflater inflater) {
return inflate(inflater, null, false);
}

@NonNull
public static ItemPatternChipBinding inflate(@NonNull LayoutInflater inflater,
@Nullable ViewGroup parent, boolean attachToParent) {
View root = inflater.inflate(R.layout.item_pattern_chip, parent, false);
if (attachToParent) {
parent.addView(root);
}
return bind(root);
}

@NonNull
public static ItemPatternChipBinding bind(@NonNull View rootView) {
// A null root fails here with a message naming rootView; a root that is not a TextView fails at
// the cast with ClassCastException instead.
if (rootView == null) {
throw new NullPointerException("rootView");
}

return new ItemPatternChipBinding((TextView) rootView);
}
}
