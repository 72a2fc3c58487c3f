{"succeed":false,"msg":"${msg?json_string}"}
