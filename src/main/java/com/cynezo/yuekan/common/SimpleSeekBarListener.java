package com.cynezo.yuekan.common;

import android.widget.SeekBar;

/**
 * SeekBar listener with empty methods, so a user overrides only the one it needs.
 */
public abstract class SimpleSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}
}
