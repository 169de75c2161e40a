/*
 * Extends ComServer and adds no members of its own.
 */
package vn.zenberel.extra.advertiser;

import vn.zenberel.extra.server.ComServer;

public class AdCommon extends ComServer
{
}
