/*
 * Holds a log tag and a reference to the start page presenter, and has no behavior.
 */
package com.xh.moral.start.model

import com.xh.moral.start.presenter.StartPagePresenter

class StartModel (presenter: StartPagePresenter){
    val TAG = "StartModel"
    var presenter:StartPagePresenter = presenter
}
