/*
 * Empty class whose instance lets PduHeader.isLastFragment obtain header constants statically.
 */
package com.lantelio.jintegra;

class HeaderConstantsB implements D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D
{
}
