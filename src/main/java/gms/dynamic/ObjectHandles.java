package gms.dynamic;

public final class ObjectHandles {
	public static ObjectHandle wrap(Object object) {
		return new ObjectHandle(object);
	}

	public static Object unwrap(ObjectHandle handle) {
		return handle.object;
	}
}
