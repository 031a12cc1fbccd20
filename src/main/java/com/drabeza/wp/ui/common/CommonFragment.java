/*
 * Empty support-library Fragment base that adds no behaviour of its own.
 */
package com.drabeza.wp.ui.common;

import android.support.v4.app.Fragment;

public class CommonFragment extends Fragment {
}
