/*
 * Exposes LbSdcard in this package without adding behaviour.
 */
package vn.zenberel.file;

import vn.zenberel.extra.file.LbSdcard;

public final class Sdcard extends LbSdcard {
}
