<#include "template_h.h">
