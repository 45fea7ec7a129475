package com.lantelio.jintegra;

class NoOpCall
  implements Marker
{
}
