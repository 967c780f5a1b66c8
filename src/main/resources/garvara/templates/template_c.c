<#-- MSSP driver: each init function writes every register of its initializer. -->
#include "${apiName}.h"
<#list initializers as initializer>

<#if initializer.comment?has_content>
/* ${initializer.comment} */
</#if>
void ${apiName}_${initializer.name}(void)
{
<#list initializer.registers as register>
    ${register.name} = 0x${register.value};
</#list>
}
</#list>
