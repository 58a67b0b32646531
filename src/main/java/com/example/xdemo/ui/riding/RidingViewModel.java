/*
 * Empty ViewModel for the riding screen, holding no state or behaviour.
 */
package com.example.xdemo.ui.riding;

import androidx.lifecycle.ViewModel;

public class RidingViewModel extends ViewModel {
}
