/*
 * Empty ViewModel for the notifications tab; it holds no state.
 */
package com.example.xdemo.ui.notifications;

import androidx.lifecycle.ViewModel;

public class NotificationsViewModel extends ViewModel {
}
