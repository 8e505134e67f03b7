package gms.dynamic;

/**
 * Carries an object to the other side of a call; ObjectHandles makes and opens it.
 */
public final class ObjectHandle {
	final Object object;

	ObjectHandle(Object object) {
		this.object = object;
	}
}
