/*
 * Runs a chain of steps one after another, and each step decides when to advance by calling next
 * on the bus it receives. Steps run in the order they were added, and the finish listener fires
 * once the list is empty. start and next behave the same: each removes a step before invoking it,
 * so each step runs at most once.
 */
package com.jaltano.bnsmallsdk.utils;

import java.util.LinkedList;

/**
 * 责任链数据处理类
 */
public class BnActionBus {

    private LinkedList<OnActionListener> actions;
    private OnActionFinish onActionFinish;

    public BnActionBus() {
        actions = new LinkedList<>();
    }

    public static BnActionBus build() {
        return new BnActionBus();
    }

    /**
     * 加入任务链的方法
     *
     * @param onActionListener 本次任务类
     * @return 当前进行任务的BnActionBus
     */
    public BnActionBus addAction(OnActionListener onActionListener) {
        // push inserts at the head while start and next take from the tail, so the first added
        // step runs first.
        actions.push(onActionListener);
        return this;
    }

    /**
     * 添加任务链完成后的完成监听器
     *
     * @param onActionFinish 完成监听器
     * @return 当前进行任务的BnActionBus
     */
    public BnActionBus addFinish(OnActionFinish onActionFinish) {
        this.onActionFinish = onActionFinish;
        return this;
    }

    /**
     * 使责任链跳跃到下一步的方法
     */
    public void next() {
        if (actions == null || actions.isEmpty()) {
            finish();
        } else {
            // A step that never calls next stops the chain there, and the finish listener is then
            // not called.
            actions.pollLast().onAction(this);
        }
    }

    /**
     * 使责任链开始执行的方法
     */
    public void start() {
        if (actions == null || actions.isEmpty()) {
            finish();
        } else {
            actions.pollLast().onAction(this);
        }
    }

    private void finish() {
        if (onActionFinish != null) {
            onActionFinish.onFinish();
        }
    }

    /**
     * 每步链路的监听器
     */
    public interface OnActionListener {
        /**
         * 每个步骤要执行的操作
         *
         * @param actionBus 当前步骤的任务链
         */
        void onAction(BnActionBus actionBus);
    }

    /**
     * 责任链完结时的监听器
     */
    public interface OnActionFinish {
        void onFinish();
    }
}
