/* Stand-in for the vendor SDK's native libraries (osp, unicommon, uniplay, urlplaysdk,
 * McuSDK_AndroidJni): an empty shared library built once per name so that IPhoenixSDKEx's
 * System.loadLibrary calls succeed on the JVM. The SDK's Java face is stubs/java/.../IPhoenixSDK. */
