package com.welnorel.virtucig;

/** The platform's banner ads, handed in by its start. */
public interface IBannerInterface {
}
