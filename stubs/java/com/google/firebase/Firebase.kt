// Stand-in for the Firebase SDK's Firebase object, which no registry here serves: only the receiver of
// the `analytics` extension.
package com.google.firebase

object Firebase
