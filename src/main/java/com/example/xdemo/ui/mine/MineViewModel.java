/*
 * Empty ViewModel that holds no state or behaviour of its own.
 */
package com.example.xdemo.ui.mine;

import androidx.lifecycle.ViewModel;

public class MineViewModel extends ViewModel {
}
