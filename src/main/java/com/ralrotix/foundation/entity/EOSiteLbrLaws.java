package com.ralrotix.foundation.entity;

import com.ralrotix.foundation.ERSEntityObject;

/**
 * Labour-law settings of a site, as the server sends them with the site.
 */
public class EOSiteLbrLaws extends ERSEntityObject {
}
