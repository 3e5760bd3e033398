// Stand-in for Facebook Audience Network's Ad: a marker for every kind of ad.
package com.facebook.ads;

public interface Ad {
}
