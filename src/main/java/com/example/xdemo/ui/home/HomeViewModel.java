/*
 * Empty ViewModel for the home tab; it holds no state.
 */
package com.example.xdemo.ui.home;

import androidx.lifecycle.ViewModel;

public class HomeViewModel extends ViewModel {
}
