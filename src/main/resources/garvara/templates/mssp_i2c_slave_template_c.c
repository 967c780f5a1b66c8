<#include "template_c.c">
