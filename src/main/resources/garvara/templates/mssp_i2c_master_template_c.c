/* I2C clock: ${baudRateFrequency} */
<#include "template_c.c">
