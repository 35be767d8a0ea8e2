/*
 * Floating action button whose show and hide do not call the base class and only set visibility.
 * show, with or without coordinates, makes it VISIBLE, and hide makes it INVISIBLE, so it keeps
 * its layout space.
 */
package br.garverix.atividades;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;

public class Fab extends FloatingActionButton {

	public Fab(Context context) {
		super(context);
	}

	public Fab(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Fab(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void show() {
		show(0f, 0f);
	}

	public void show(float realX, float realY) {
		setVisibility(View.VISIBLE);
	}

	@Override
	public void hide() {
		setVisibility(View.INVISIBLE);
	}
}
