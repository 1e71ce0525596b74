/*
 * Keeps a process-wide stack of BaseActivity instances so that code can look them up or finish
 * them by position or class. The stack lives in the companion object, so it is shared however
 * AppManager is obtained. get() creates the single instance on its first call. Activities enter
 * only through addActivity, and the finish methods remove them.
 */
package com.symetia.ceibaii.utils

import android.app.Activity
import com.symetia.ceibaii.base.BaseActivity
import java.util.Stack

class AppManager {

    companion object {

        private val activityStack = Stack<BaseActivity>()

        private var instance: AppManager? = null

        /**
         * 获取Activity栈
         */
        fun getActivityStack(): Stack<BaseActivity> {
            return activityStack
        }

        /**
         * 设置实例化（单例模式）
         */
        private fun setInstance(instance: AppManager?) {
            this.instance = instance
        }

        private fun getInstance(): AppManager? {
            return instance
        }


        /**
         * 单例模式
         */
        fun get(): AppManager {
            if (getInstance() == null) {
                setInstance(AppManager())
            }
            return getInstance()!!
        }

    }

    /**
     * 添加Activity到堆栈
     */
    fun addActivity(activity: BaseActivity){
        activityStack.add(activity)
    }

    /**
     * 获取栈顶Activity（堆栈中最后一个压入的）
     */
    fun getTopActivity(): Activity {
        // lastElement throws NoSuchElementException when the stack is empty; finishTopActivity
        // below throws the same way.
        return activityStack.lastElement()
    }

    /**
     * 结束栈顶Activity（堆栈中最后一个压入的）
     */
    fun finishTopActivity() {
        var topActivity = activityStack.lastElement()
        // The argument is a BaseActivity, so this calls the private overload, not the Class one.
        finishActivity(topActivity)
    }

    /**
     * 结束指定的Activity
     */
    fun finishActivity(cls: Class<*>){
        val iterator = activityStack.iterator()
        while (iterator.hasNext()) {
            val activity = iterator.next()
            // Only the exact class matches, not subclasses. Every matching instance is removed,
            // and iterator.remove avoids a ConcurrentModificationException.
            if (activity::class.java == cls) {
                iterator.remove()
                activity.finish()
            }
        }
    }

    /**
     * 结束所有Activity
     */
    fun finishAllActivity(){
        for (activity in activityStack.iterator()){
            activity.finish()
            LogUtils.d("finishAllActivity", "finishAllActivity activity name is ${activity::class.java.simpleName}")
        }
        // The stack is cleared only after the loop, because removing entries while iterating would
        // break the iteration.
        activityStack.clear()
    }

    /**
     * 结束指定的Activity
     */
    private fun finishActivity(activity: BaseActivity){
        activityStack.remove(activity)
        activity.finish()
    }

    /**
     * 获取指定的Activity
     */
    fun getActivity(cls: Class<*>): Activity? {
        // Returns the earliest pushed match, the one lowest in the stack.
        for (activity in activityStack.iterator()){
            if (activity::class.java == cls){
                return activity
            }
        }
        return null
    }

}
