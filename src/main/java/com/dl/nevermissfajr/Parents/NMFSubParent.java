/*
 * An abstract NMFParent that also implements View.OnClickListener, so subclasses must implement
 * onClick.
 */
package com.dl.nevermissfajr.Parents;

import android.view.View;

public abstract class NMFSubParent extends NMFParent implements View.OnClickListener {

}
