/*
 * Checks CertificateHolder equality. Holders with the same 25 bytes are equal and hash alike, and
 * any byte change makes them unequal. Anonymous r objects built with failing or null results are
 * never equal to a holder, and the constructor rejects 24 bytes.
 */
package gms.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.RemoteException;

import com.google.android.gms.common.internal.r;
import com.google.android.gms.dynamic.IObjectWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CertificateHolderTest {
	/**
	 * Returns the same array it was built with, so equality is checked against exactly these
	 * bytes.
	 */
	static class Holder extends CertificateHolder {
		private final byte[] bytes;

		Holder(byte[] bytes) {
			super(bytes);
			this.bytes = bytes;
		}

		@Override
		byte[] getCertificateBytes() {
			return bytes;
		}
	}

	/**
	 * 25 zero bytes, the baseline each test compares against.
	 */
	private final Holder holder = new Holder(new byte[25]);

	@Test
	public void sameBytesAreEqual() {
		Holder other = new Holder(new byte[25]);
		assertEquals(holder, other);
		assertEquals(holder.hashCode(), other.hashCode());
	}

	@Test
	public void differentBytesAreNotEqual() {
		byte[] bytes = new byte[25];
		// A difference in the first byte alone is enough to make the holders unequal.
		bytes[0] = 1;
		assertNotEquals(holder, new Holder(bytes));
		// Same Arrays.hashCode as 25 zeros, so only the content check can tell them apart.
		bytes = new byte[25];
		bytes[23] = 1;
		bytes[24] = -31;
		assertNotEquals(holder, new Holder(bytes));
	}

	@Test
	public void failingRemoteIsNotEqual() {
		// This r's G throws RemoteException, and the comparison must treat that as not equal.
		assertNotEquals(holder, new r() {
			public int G() throws RemoteException {
				throw new RemoteException();
			}

			public IObjectWrapper aa() {
				return null;
			}
		});
	}

	@Test
	public void remoteWithNullHandleIsNotEqual() {
		// G returns the holder's own hash but aa returns null, so a matching hash alone does not
		// make them equal.
		assertNotEquals(holder, new r() {
			public int G() {
				return holder.hashCode();
			}

			public IObjectWrapper aa() {
				return null;
			}
		});
	}

	@Test(expected = IllegalArgumentException.class)
	public void shortBytesAreRefused() {
		// One byte short of 25, and the constructor throws IllegalArgumentException.
		new Holder(new byte[24]);
	}
}
