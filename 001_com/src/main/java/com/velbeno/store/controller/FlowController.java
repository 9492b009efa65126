/*
 * Forwards focus moves, padding, visibility, next-shape and smoothness settings to one FlowView
 * that the caller supplies. setFlowView must come first, because every other method calls straight
 * into the stored view. FlowControllerProvider lets other classes hand out their controller.
 */
package com.velbeno.store.controller;

import android.view.View;

import com.velbeno.ui.flow.FlowView;

public class FlowController {
    private FlowView mFlowView;

    public void setFlowView(FlowView flowView) {
        this.mFlowView = flowView;
    }

    /**
     * Passes every argument to FlowView.moveTo unchanged; the two-argument overload is used by
     * focusView.
     */
    public void scrollToView(View view, float curveFactor, int flowId, int nextFlowId,
                          boolean smooth) {
        mFlowView.moveTo(view, curveFactor, flowId, nextFlowId, smooth);
    }

    public void focusView(View view, float curveFactor) {
        mFlowView.moveTo(view, curveFactor);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        mFlowView.setFlowPadding(left, top, right, bottom);
    }

    public interface FlowControllerProvider {
        FlowController getFlowController();
    }

    public void hide() {
        mFlowView.setVisibility(View.GONE);
    }

    public void show() {
        mFlowView.setVisibility(View.VISIBLE);
    }

    public void setNextShape(int nextShapeKey) {
        mFlowView.setNextShape(nextShapeKey);
    }

    public void setSmooth(boolean isSmooth) {
        mFlowView.setSmooth(isSmooth);
    }
}
