/*
 * An empty class that only implements the named interface and adds no members.
 */
package com.lantelio.jintegra;

class NoOpCall
  implements D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D
{
}
