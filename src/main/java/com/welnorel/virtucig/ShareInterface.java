package com.welnorel.virtucig;

/** The platform's sharing, handed in by its start. */
public interface ShareInterface {
}
