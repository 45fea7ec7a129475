package com.dorrotor.license;

/** Marks the licence classes that may read the licence store (SecureVector, JintegraHelpers, JintegraConstants). */
interface LicenseCheck
{
}
