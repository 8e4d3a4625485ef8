package com.fenrinor.dianju.frangment;

/** Implemented by an activity that hands the back key to its current fragment first. */
public interface BackHandledInterface {
    void setSelectedFragment(BackHandledFragment selectedFragment);
}
