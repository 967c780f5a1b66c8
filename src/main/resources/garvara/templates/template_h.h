<#-- Header of the MSSP driver: one init function per initializer. -->
#ifndef ${apiName?upper_case}_H
#define ${apiName?upper_case}_H

<#list initializers as initializer>
void ${apiName}_${initializer.name}(void);
</#list>

#endif
