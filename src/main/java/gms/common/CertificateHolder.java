/*
 * Holds a 25-byte certificate and compares it by content with objects of type r. The hash is
 * computed once in the constructor from the bytes, and equals checks it before unwrapping the
 * other side's bytes and comparing them element by element. A RemoteException during the
 * comparison is logged and counts as unequal. Subclasses supply the bytes through
 * getCertificateBytes.
 */
package gms.common;

import android.os.RemoteException;
import android.util.Log;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.r;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

abstract class CertificateHolder extends com.google.android.gms.common.internal.s {
	
	private int hash;
	
	protected CertificateHolder(byte[] certificateBytes) {
		Preconditions.checkArgument(certificateBytes.length == 25);
		hash = Arrays.hashCode(certificateBytes);
	}

    protected static byte[] getLatin1Bytes(String s) {
		try {
			// ISO-8859-1 maps each char from 0 to 255 to one byte, so "Ab" gives two bytes. Java
			// requires every runtime to support this charset.
			return s.getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}

	@Override
	public final int G() {
		return hashCode();
	}

	@Override
	public final IObjectWrapper aa() {
		return ObjectWrapper.wrap(getCertificateBytes());
	}

    abstract byte[] getCertificateBytes();

	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof r) {
			r other;
			try {
				other = (r) o;
				if (other.G() != hashCode()) {
					return false;
				}
				IObjectWrapper otherHandle = other.aa();
				if (otherHandle == null) {
					return false;
				}
				return Arrays.equals(getCertificateBytes(), (byte[]) ObjectWrapper.unwrap(otherHandle));
			} catch (RemoteException e) {
				Log.e("GoogleCertificates", "Failed to get Google certificates from remote", e);
				return false;
			}		
		}
		return false;
	}
    
    @Override
    public int hashCode() {
    	return hash;
    }
}
