/*
 * Presenter with no added behavior, supplied where a screen needs one.
 */
package com.xh.moral.base

import com.xh.xhcore.common.base.XhBasePresenter

class DefaultXhPresenter : XhBasePresenter<Any>() {
}
